CREATE TABLE favoritos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    idSitio INTEGER,
    ciudad TEXT,
    nombre TEXT,
    direccion TEXT,
    telefono TEXT,
    celular TEXT,
    paginaweb TEXT,
    categoria TEXT,
    horario TEXT,
    menu TEXT,
    cx REAL,
    cy REAL,
    indicativo TEXT,
    email TEXT
);
